/*
 * Pins down the HTML that DataPager builds: the last-page count, how a page past the end is
 * clamped, which page numbers and ellipses are listed, and when each arrow carries a pagerGoto
 * link. Pagers are built with setPage, setSize and setTotal in that order.
 */
package com.xz.common.utils.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class DataPagerTest {

	private static DataPager<String> pager(int page, int size, int total) {
		DataPager<String> pager = new DataPager<String>();
		pager.setPage(page);
		pager.setSize(size);
		pager.setTotal(total);
		return pager;
	}

	/** The page numbers and "..." that the HTML lists, in order. */
	private static String listed(DataPager<String> pager) {
		// Captures the text of every div that holds only digits or "...", so "1 2 ... 10" means
		// those four divs in document order.
		Matcher m = Pattern.compile(">(\\d+|\\.\\.\\.)</div>").matcher(pager.getPageHtml());
		StringBuilder out = new StringBuilder();
		while (m.find()) {
			out.append(out.length() == 0 ? "" : " ").append(m.group(1));
		}
		return out.toString();
	}

	@Test
	public void lastPageRoundsUpAndPagePastTheEndGoesBack() {
		// The last page is the total divided by the size, rounded up, and is at least 1: 45/20
		// gives 3, 40/20 gives 2, and 0 rows still give 1.
		assertTrue(pager(1, 20, 45).getPageHtml().contains("maxpage=\"3\""));
		assertTrue(pager(1, 20, 40).getPageHtml().contains("maxpage=\"2\""));
		assertTrue(pager(1, 20, 0).getPageHtml().contains("maxpage=\"1\""));
		DataPager<String> past = pager(9, 20, 45);
		// Page 9 of a 3-page result is already 3 before any HTML is built, and the hidden form
		// value shows 3 too.
		assertEquals(Integer.valueOf(3), past.getPage());
		assertTrue(past.getPageHtml().contains("id='pagerForm_page' value='3'"));
	}

	@Test
	public void listsEveryPageUpToFiveAndAWindowBeyond() {
		// Up to 5 pages are all listed. With more, pages 1 and 2, the last page and a run around
		// the current page are shown, with "..." for each gap. Near the start the run goes from 1
		// to page+2, and near the end from page-2 to the last page.
		assertEquals("1 2 3 4 5", listed(pager(3, 20, 100)));
		assertEquals("1 2 3 ... 10", listed(pager(1, 20, 200)));
		assertEquals("1 2 3 4 5 6 ... 10", listed(pager(4, 20, 200)));
		assertEquals("1 2 ... 4 5 6 7 8 ... 10", listed(pager(6, 20, 200)));
		assertEquals("1 2 ... 5 6 7 8 9 10", listed(pager(7, 20, 200)));
	}

	@Test
	public void arrowsLinkOnlyWhereThereIsAPageToGoTo() {
		// On the first page the left arrow is a bare div and the right arrow links to page 2; on
		// the last page it is the other way round.
		String first = pager(1, 20, 200).getPageHtml();
		assertTrue(first.contains("<div class=\"pagination-arrow-left\"></div>"));
		assertTrue(first.contains("pagination-arrow-right\" onclick=\"pagerGoto(2)\""));
		String last = pager(10, 20, 200).getPageHtml();
		assertTrue(last.contains("pagination-arrow-left\" onclick=\"pagerGoto(9)\""));
		assertTrue(last.contains("<div class=\"pagination-arrow-right\"></div>"));
	}
}
