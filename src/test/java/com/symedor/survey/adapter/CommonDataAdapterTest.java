/*
 * Drives CommonDataAdapter through tap, which clicks the view getView builds for a row, and reads
 * the outcome from getSelectedList. The helper items makes rows whose code is each given string
 * and whose name is "n" plus it. The cases show three limits. A limit of 1 replaces the choice. A
 * limit of 2 refuses a third tap with a toast. A limit of 9999 adds a leading "全部" row, coded -2,
 * that chooses or clears every item.
 */
package com.symedor.survey.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.symedor.survey.AppTestBase;
import com.symedor.survey.entity.CommonDataList.CommonData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The choice rules of the filter pickers' rows. */
public class CommonDataAdapterTest extends AppTestBase {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void singleChoiceKeepsOneItem() {
		// The preset choice "2" is replaced by the tapped row, since a limit of 1 keeps a single
		// item.
		CommonDataAdapter adapter = new CommonDataAdapter(context, items("1", "2", "3"), items("2"), 1, 8, true, false);
		assertEquals(3, adapter.getCount());
		tap(adapter, 0);
		assertEquals(items("1"), adapter.getSelectedList());
		// Tapping the row already chosen leaves it chosen instead of clearing it.
		tap(adapter, 0);
		assertEquals(items("1"), adapter.getSelectedList());
	}

	@Test
	public void capRefusesWithMessage() {
		CommonDataAdapter adapter = new CommonDataAdapter(context, items("1", "2", "3"), null, 2, 6, true, false);
		tap(adapter, 0);
		tap(adapter, 1);
		// The third tap would pass the limit of 2, so it is refused and the list stays [1, 2].
		tap(adapter, 2);
		assertEquals("最多只能选择2个院系", ShadowToast.getTextOfLatestToast());
		assertEquals(items("1", "2"), adapter.getSelectedList());
		// Untapping "1" frees a slot, so "3" is then accepted; the list keeps tap order.
		tap(adapter, 0);
		tap(adapter, 2);
		assertEquals(items("2", "3"), adapter.getSelectedList());
	}

	@Test
	public void allRowChoosesAndClearsEverything() {
		CommonDataAdapter adapter = new CommonDataAdapter(context, items("1", "2"), null, 9999, 6, true, false);
		assertEquals("全部", adapter.getItem(0).name);
		tap(adapter, 0);
		assertEquals(items("-2", "1", "2"), adapter.getSelectedList());
		// Row 1 is item "1" because "全部" is row 0; untapping it drops "全部" as well.
		tap(adapter, 1);
		assertEquals(items("2"), adapter.getSelectedList());
		tap(adapter, 1); // every item chosen one by one: "全部" too
		assertEquals(items("2", "1", "-2"), adapter.getSelectedList());
		tap(adapter, 0);
		assertTrue(adapter.getSelectedList().isEmpty());
		// every item chosen before: "全部" shows chosen; a capped picker has no "全部" row, and none is chosen
		adapter = new CommonDataAdapter(context, items("1", "2"), items("1", "2"), 9999, 6, true, false);
		assertTrue(adapter.getSelectedList().contains(adapter.getItem(0)));
		// With a limit of 5 there is no "全部" row, so only the two items are counted.
		adapter = new CommonDataAdapter(context, items("1", "2"), items("1", "2"), 5, 6, true, false);
		assertEquals(2, adapter.getCount());
		assertEquals(items("1", "2"), adapter.getSelectedList());
		adapter = new CommonDataAdapter(context, items("1", "2"), null, 5, 6, true, false);
		tap(adapter, 0);
		tap(adapter, 1);
		assertEquals(items("1", "2"), adapter.getSelectedList());
	}

	private static ArrayList<CommonData> items(String... codes) {
		ArrayList<CommonData> list = new ArrayList<CommonData>();
		for (String code : codes) {
			list.add(new CommonData(code, "n" + code));
		}
		return list;
	}

	private void tap(CommonDataAdapter adapter, int position) {
		adapter.getView(position, null, new ListView(context)).performClick();
	}
}
