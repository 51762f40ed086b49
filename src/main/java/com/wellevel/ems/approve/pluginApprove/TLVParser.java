package com.wellevel.ems.approve.pluginApprove;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hex and text helpers and a BER-TLV parser for the EMV data a card reader returns. Each parsed
 * element is a map with "tag", "len" and "value" (hex); constructed elements are followed by
 * their children.
 */
public class TLVParser
{

	/** Bytes of a hex string; spaces are ignored, an odd trailing digit is dropped. */
	public static byte[] getByteArrayFromHexString(String hex)
	{
		if (hex == null)
		{
			return new byte[0];
		}
		String digits = hex.replace(" ", "");
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** Upper-case hex of the bytes; empty for null. */
	public static String getHexString(byte[] data)
	{
		if (data == null)
		{
			return "";
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : data)
		{
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString();
	}

	/** The bytes from offset on as text, up to the first NUL. */
	public static String getTextString(byte[] data, int offset)
	{
		if (data == null || offset >= data.length)
		{
			return "";
		}
		int end = offset;
		while (end < data.length && data[end] != 0)
		{
			end++;
		}
		return new String(data, offset, end - offset, StandardCharsets.UTF_8);
	}

	/**
	 * Parses EMV TLV data. With hasSizeHeader the data starts with a two-byte length, which is
	 * skipped. tagPrefix is put before each tag of the result.
	 */
	public static List<HashMap<String, String>> parseEMVData(byte[] data, boolean hasSizeHeader, String tagPrefix)
	{
		if (data == null)
		{
			return null;
		}
		List<HashMap<String, String>> result = new ArrayList<>();
		int start = hasSizeHeader ? 2 : 0;
		parse(data, start, data.length, tagPrefix, result);
		return result;
	}

	private static void parse(byte[] data, int offset, int end, String prefix, List<HashMap<String, String>> result)
	{
		while (offset < end)
		{
			if (data[offset] == 0 || data[offset] == (byte) 0xFF) // padding between elements
			{
				offset++;
				continue;
			}
			int tagStart = offset;
			boolean constructed = (data[offset] & 0x20) != 0;
			if ((data[offset++] & 0x1F) == 0x1F)
			{
				while (offset < end && (data[offset] & 0x80) != 0)
				{
					offset++;
				}
				offset++;
			}
			if (offset >= end)
			{
				return;
			}
			String tag = getHexString(java.util.Arrays.copyOfRange(data, tagStart, offset));
			int length = data[offset++] & 0xFF;
			if ((length & 0x80) != 0)
			{
				int count = length & 0x7F;
				length = 0;
				for (int i = 0; i < count && offset < end; i++)
				{
					length = (length << 8) | (data[offset++] & 0xFF);
				}
			}
			length = Math.min(length, end - offset);
			HashMap<String, String> element = new HashMap<>();
			element.put("tag", prefix + tag);
			element.put("len", Integer.toString(length));
			element.put("value", getHexString(java.util.Arrays.copyOfRange(data, offset, offset + length)));
			result.add(element);
			if (constructed)
			{
				parse(data, offset, offset + length, prefix, result);
			}
			offset += length;
		}
	}

	/** The value of the first element with the tag, or null. */
	public static String getTagValue(List<HashMap<String, String>> tags, String tag)
	{
		if (tags == null)
		{
			return null;
		}
		for (HashMap<String, String> element : tags)
		{
			if (tag.equalsIgnoreCase(element.get("tag")))
			{
				return element.get("value");
			}
		}
		return null;
	}
}
