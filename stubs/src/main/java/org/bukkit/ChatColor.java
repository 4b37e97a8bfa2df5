package org.bukkit;

/**
 * Stand-in for Bukkit's chat colours: a colour is the section sign followed by its code.
 */
public enum ChatColor {
	GREEN('a'), RED('c');

	public static final char COLOR_CHAR = '\u00A7';
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}
	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}
	/**
	 * Turns each altColorChar that stands before a colour or format code (0-9, a-f, k-o, r) into
	 * the section sign; any other use of altColorChar stays as it is.
	 */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		StringBuilder text = new StringBuilder(textToTranslate);
		for (int i = 0; i + 1 < text.length(); i++) {
			char next = Character.toLowerCase(text.charAt(i + 1));
			if (text.charAt(i) == altColorChar && "0123456789abcdefklmnor".indexOf(next) >= 0) {
				text.setCharAt(i, COLOR_CHAR);
				text.setCharAt(i + 1, next);
			}
		}
		return text.toString();
	}
}
