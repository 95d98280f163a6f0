package SelsaTia;

import java.nio.charset.Charset;

/**
 * Finds the collation of a collation's wire bits, with the code page its sort id or, when the
 * sort id is 0, its LCID stands for.
 */
class SortOrderRegistry
{
	// sort id ranges and their code pages
	private static final int[] SORT_IDS = {30, 34, 40, 49, 55, 61, 80, 96, 104, 108, 112, 124, 128, 130, 136, 138, 144, 146, 152, 160};
	private static final String[] SORT_CODE_PAGES = {"IBM437", "IBM850", "IBM850", "windows-1250", "windows-1251", "windows-1253", "windows-1254", "windows-1255", "windows-1256", "windows-1257"};
	// primary language ids of the LCID, grouped by their code pages
	private static final int[][] LANGUAGES = {{0x05, 0x0E, 0x15, 0x18, 0x1A, 0x1B, 0x1C, 0x24}, {0x02, 0x19, 0x22, 0x23, 0x2F}, {0x08}, {0x1F, 0x2C},
		{0x0D}, {0x01, 0x20, 0x29}, {0x25, 0x26, 0x27}, {0x2A}, {0x1E}, {0x11}, {0x12}};
	private static final String[] LANGUAGE_CODE_PAGES = {"windows-1250", "windows-1251", "windows-1253", "windows-1254",
		"windows-1255", "windows-1256", "windows-1257", "windows-1258", "x-windows-874", "windows-31j", "x-windows-949"};

	public static SortOrder lookup(long bits)
	{
		int sortId = (int)(bits & 0xFF);
		int lcid = (int)(bits >>> 32 & 0xFF | (bits >>> 24 & 0xFF) << 8 | (bits >>> 16 & 0x0F) << 16);
		String codePage = "windows-1252";
		if(sortId != 0)
		{
			for(int i = 0; i < SORT_CODE_PAGES.length; i++)
			{
				if(sortId >= SORT_IDS[2 * i] && sortId <= SORT_IDS[2 * i + 1])
					codePage = SORT_CODE_PAGES[i];
			}
		}
		else
		{
			for(int i = 0; i < LANGUAGES.length; i++)
			{
				for(int language : LANGUAGES[i])
				{
					if((lcid & 0x3FF) == language)
						codePage = LANGUAGE_CODE_PAGES[i];
				}
			}
			if(lcid == 0x0804 || lcid == 0x1004)
				codePage = "GBK";
			else if((lcid & 0x3FF) == 0x04)
				codePage = "Big5";
		}
		return new SortOrder(bits, Charset.forName(codePage));
	}
}
