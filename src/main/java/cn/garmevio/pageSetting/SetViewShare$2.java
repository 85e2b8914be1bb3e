/*
 * Dialog button handler that does nothing when pressed.
 */
package cn.garmevio.pageSetting;

import android.content.DialogInterface;

class SetViewShare$2 implements DialogInterface.OnClickListener
{
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
