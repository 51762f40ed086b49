package com.wellevel.ems.approve.pluginApprove;

import java.nio.charset.StandardCharsets;

/**
 * Languages a chip card may offer for its prompts, by their ISO 639-1 code (two letters), with
 * their names.
 */
public enum EMVLanguage
{
	ENGLISH("en", "English"),
	KOREAN("ko", "Korean"),
	JAPANESE("ja", "Japanese"),
	CHINESE("zh", "Chinese"),
	FRENCH("fr", "French"),
	GERMAN("de", "German"),
	SPANISH("es", "Spanish"),
	ITALIAN("it", "Italian"),
	PORTUGUESE("pt", "Portuguese");

	private final String code;
	private final String name;

	EMVLanguage(String code, String name)
	{
		this.code = code;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** The language with the code, in any case; null when there is none. */
	public static EMVLanguage GetLanguage(byte[] code)
	{
		if (code == null)
		{
			return null;
		}
		String text = new String(code, StandardCharsets.US_ASCII).trim();
		for (EMVLanguage language : values())
		{
			if (language.code.equalsIgnoreCase(text))
			{
				return language;
			}
		}
		return null;
	}
}
