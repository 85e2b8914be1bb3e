/*
 * Accepts a file name when it ends with either of the two suffixes passed to the constructor; the
 * directory argument plays no part.
 */
package cn.garmevio.business.video;

import java.io.File;
import java.io.FilenameFilter;

class BusinessVideoPage2$5 implements FilenameFilter {
   BusinessVideoPage2$5(String suffix1, String suffix2) {
      this.suffix1 = suffix1;
      this.suffix2 = suffix2;
   }

   String suffix1;
   String suffix2;

   @Override
   public boolean accept(File file, String s) {
      return s.endsWith(this.suffix1) || s.endsWith(this.suffix2);
   }
}
