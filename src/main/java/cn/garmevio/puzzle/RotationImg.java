/*
 * Serializable, cloneable pair of a picture string and a rotation value, held per slot in
 * PuzzleData.mRotationImg. clone copies both fields, and because String is immutable the copy can
 * be changed independently.
 */
package cn.garmevio.puzzle;

import java.io.Serializable;

public class RotationImg implements Cloneable , Serializable
{
	public String pic = null;

	public int rotation = 0;

	@Override
	public String toString() {
		return "RotationImg{" +
				"pic='" + pic + '\'' +
				", rotation=" + rotation +
				'}';
	}

	@Override
    public Object clone()//拷贝相关
    {
        RotationImg cloned = null;
        try
        {
            cloned = (RotationImg) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return cloned;
    }
}
