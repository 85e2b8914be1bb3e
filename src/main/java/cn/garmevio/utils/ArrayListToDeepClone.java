package cn.garmevio.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Deep copies of lists of Serializable items, made by writing them out and reading them back.
 */
public class ArrayListToDeepClone
{
	@SuppressWarnings("rawtypes")
	public static ArrayList deepClone(List src) throws IOException, ClassNotFoundException
	{
		if(src == null)
		{
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new ArrayList(src));
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		try
		{
			return (ArrayList)in.readObject();
		}
		finally
		{
			in.close();
		}
	}

	@SuppressWarnings("rawtypes")
	public static ArrayList deepCopy(List src) throws IOException, ClassNotFoundException
	{
		return deepClone(src);
	}

	@SuppressWarnings("rawtypes")
	public static ArrayList deepCopyList(List src) throws IOException, ClassNotFoundException
	{
		return deepClone(src);
	}
}
