/*
 * Builds the text by asking the connection for the MBean's attribute list, reading each readable
 * attribute separately and handing the value to append. When a map's value is an array, a
 * collection or a map, append recurses into it and adds the key to the label each time.
 */
package com.eg;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Renders an MBean as text, one "Attribute = value" line per readable attribute after an
 * "MBean: name" line. An array or collection attribute gives one "Attribute[i] = value" line per
 * element, a map one "Attribute[key][i] = value" line per element of each key's value.
 */
public class JmxMBeanData
{
	private MBeanServerConnection connection;
	private String whoami;

	public JmxMBeanData(MBeanServerConnection connection, String whoami)
	{
		this.connection = connection;
		this.whoami = whoami;
	}

	public String toString(ObjectName name) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("MBean: ").append(name.toString()).append("\n");
		MBeanInfo info = connection.getMBeanInfo(name);
		MBeanAttributeInfo[] attrs = info.getAttributes();
		for (int i = 0; i < attrs.length; i++)
		{
			// Write-only attributes are skipped and get no line.
			if (!attrs[i].isReadable())
				continue;
			Object value;
			try
			{
				value = connection.getAttribute(name, attrs[i].getName());
			}
			catch (Exception e)
			{
				// An attribute whose read throws is left out silently, so one failing attribute
				// does not lose the rest of the output.
				continue;
			}
			append(sb, attrs[i].getName(), value);
		}
		return sb.toString();
	}

	private void append(StringBuffer sb, String label, Object value)
	{
		if (value instanceof Map)
		{
			Iterator it = ((Map) value).entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry e = (Map.Entry) it.next();
				Object v = e.getValue();
				// For label "X", {a=[1,2], b=5} gives "X[a][0] = 1", "X[a][1] = 2" and "X[b][0] =
				// 5", in the map's own iteration order. A plain map value gets index [0].
				if (v != null && (v.getClass().isArray() || v instanceof Collection || v instanceof Map))
					append(sb, label + "[" + e.getKey() + "]", v);
				else
					sb.append(label).append("[").append(e.getKey()).append("][0] = ").append(v).append("\n");
			}
		}
		else if (value instanceof Collection)
		{
			Iterator it = ((Collection) value).iterator();
			for (int i = 0; it.hasNext(); i++)
				sb.append(label).append("[").append(i).append("] = ").append(it.next()).append("\n");
		}
		else if (value != null && value.getClass().isArray())
		{
			// Array.get boxes primitive elements, so an int[] prints the same way as an Object[].
			for (int i = 0; i < Array.getLength(value); i++)
				sb.append(label).append("[").append(i).append("] = ").append(Array.get(value, i)).append("\n");
		}
		else
		{
			sb.append(label).append(" = ").append(value).append("\n");
		}
	}
}
