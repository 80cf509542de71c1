/*
 * Holds three fixed on-screen keyboard layouts (lowercase with digits, symbols, and accented
 * letters), each with four rows of ten keys. The static fields pass nested string lists to
 * toKeyPages, which copies them into ArrayLists of CaseName objects, one per key, keeping row and
 * key order.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import collections.CollectionSizes;
import collections.ListFactory;

public abstract class KeyboardLayouts {
	/**
	 * The first three rows have seven letters and three digits each; the last row has five
	 * letters, four punctuation keys and 0.
	 */
	public static final ArrayList<ArrayList<CaseName>> LOWERCASE_KEYS =
			toKeyPages(ListFactory.listOf(new List[]{ListFactory.listOf(new String[]{"a", "b", "c", "d", "e", "f", "g",
									"1", "2", "3"}),
							ListFactory.listOf(new String[]{"h", "i", "j", "k", "l", "m", "n",
									"4", "5", "6"}),
							ListFactory.listOf(new String[]{"o", "p", "q", "r", "s", "t", "u",
									"7", "8", "9"}),
							ListFactory.listOf(new String[]{"v", "w", "x", "y", "z", "-", ".", "@", "_", "0"})}));
	public static final ArrayList<ArrayList<CaseName>> SYMBOL_KEYS =
			toKeyPages(ListFactory.listOf(new List[]{ListFactory.listOf(new String[]{"!", "\"", "#", "$", "%", "&", "'", "(", ")", "*"}),
							ListFactory.listOf(new String[]{"+", ",", "-", ".", "/", ":", ";", "<", "=", ">"}),
							ListFactory.listOf(new String[]{"?", "@", "[", "\\", "]", "^", "_", "`", "{", "}"}),
							ListFactory.listOf(new String[]{"~", "|", "£", "€", "¥", "§", "©", "®", "°", "·"})}));
	public static final ArrayList<ArrayList<CaseName>> ACCENTED_KEYS =
			toKeyPages(ListFactory.listOf(new List[]{ListFactory.listOf(new String[]{"à", "á", "â", "ä", "ã", "å", "æ", "ç", "è", "é"}),
							ListFactory.listOf(new String[]{"ê", "ë", "ì", "í", "î", "ï", "ñ", "ò", "ó", "ô"}),
							ListFactory.listOf(new String[]{"ö", "õ", "œ", "ù", "ú", "û", "ü", "ý", "ÿ", "ß"}),
							ListFactory.listOf(new String[]{"À", "Á", "Ç", "È", "É", "Ñ", "Ö", "Ü", "Œ", "¿"})}));
	/**
	 * Each element of list must be a List<String>, or the cast throws ClassCastException. An empty
	 * list yields an empty result. The outer and row lists are new ArrayLists built here, not the
	 * inputs.
	 */
	public static ArrayList<ArrayList<CaseName>> toKeyPages(List list) {
		ArrayList<ArrayList<CaseName>> pages = new ArrayList<>(CollectionSizes.sizeOrDefault(list));
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			List<String> keys = (List<String>) iterator.next();
			ArrayList<CaseName> page = new ArrayList<>(CollectionSizes.sizeOrDefault(keys));
			Iterator<String> keyIterator = keys.iterator();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				page.add(new CaseName(key));
			}
			pages.add(page);
		}
		return pages;
	}
}
