/*
 * Checks three value types: a bit set held in one int, a mutable millisecond time stamp whose
 * clone changes on its own, and typed lists whose remove works either by value or by index.
 */
package com.elvovex.lib.base.type;

import com.elvovex.lib.base.type.list.IntList;
import com.elvovex.lib.base.type.list.StringList;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

/**
 * The rules of bit groups (game conditions, player stati, permissions), of date times (turns,
 * expirations) and of the typed lists.
 */
public class TypeTest {

	@Test
	public void bitGroupSetsAndClearsSingleBits() {
		// The constructor's 4 is binary 100, so only bit 2 starts on.
		BitGroup group = new BitGroup(4);
		Assert.assertTrue(group.isOn(2));
		group.setOn(0, true);
		group.setOn(31, true);
		group.setOn(2, false);
		group.setOn(5, false);
		// Setting bits 0 and 31 and clearing bit 2 gives 0x80000001. Clearing bit 5, which was
		// already off, changes nothing.
		Assert.assertEquals(0x80000001, group.getBits());
		Assert.assertTrue(group.isOn(31) && group.isOn(0));
		Assert.assertFalse(group.isOn(2) || group.isOn(5));
	}

	@Test
	public void dateTimeAddsOnItselfButNotOnItsClone() {
		DateTime start = DateTime.createUTC(2000, 5, 17);
		Assert.assertEquals(958521600000L, start.getTimestamp());
		DateTime later = start.clone();
		// The net change is minus 86,400,000 ms, plus 86,401,000 ms, minus 1 ms, so the clone ends
		// 999 ms past start while start itself stays put.
		later.addDays(-1);
		later.addSeconds(86401);
		later.addMilliseconds(-1);
		Assert.assertEquals(958521600999L, later.getTimestamp());
		Assert.assertEquals(958521600000L, start.getTimestamp());
		Assert.assertTrue(later.after(start) && start.before(later));
		Assert.assertFalse(start.after(start.clone()) || start.before(start.clone()));
	}

	@Test
	public void listsCopyAndRemoveByValueOrIndex() {
		IntList list = new IntList();
		list.add(5);
		list.add(0);
		list.add(7);
		IntList copy = new IntList(list);
		// An Integer object selects removal by value, which drops the element 0. The int 0 two
		// lines down removes by index.
		list.remove(Integer.valueOf(0));
		Assert.assertArrayEquals(new Integer[] {5, 7}, list.toArray());
		list.remove(0);
		Assert.assertArrayEquals(new Integer[] {7}, list.toArray());
		Assert.assertEquals(3, copy.size());
		Assert.assertEquals(2, copy.indexOf(7));
		StringList strings = new StringList(Arrays.asList("a", "b", "a"));
		// Only the first "a" is removed; the later one stays.
		strings.remove("a");
		Assert.assertArrayEquals(new String[] {"b", "a"}, strings.toArray());
	}

}
