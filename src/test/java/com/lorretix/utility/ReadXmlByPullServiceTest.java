package com.lorretix.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorretix.model.MainItemData;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadXmlByPullServiceTest {
	static ArrayList<ArrayList<MainItemData>> parse(String xml) {
		return ReadXmlByPullService.parseMain(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * The hot list (or the topic's head) is group 0 and the list group 1; a head topic after a hot
	 * list is a group of its own; a more page's list alone is group 0.
	 */
	@Test
	public void groups() {
		ArrayList<ArrayList<MainItemData>> g = parse("<index><hotnews><news><id>16</id><name>直播</name><type>live</type>"
				+ "<viewnews>view.php?id=16</viewnews></news></hotnews><listnews><news><id>15</id><title>标题</title>"
				+ "<pic>n15.png</pic></news><news><id>14</id></news></listnews></index>");
		assertEquals(2, g.size());
		assertEquals(1, g.get(0).size());
		MainItemData hot = g.get(0).get(0);
		assertEquals("16 直播 live view.php?id=16", hot.getId() + " " + hot.getName() + " " + hot.getType() + " " + hot.getDetailUrl());
		assertEquals(2, g.get(1).size());
		assertEquals("标题 n15.png 14", g.get(1).get(0).getTitle() + " " + g.get(1).get(0).getPicUrl() + " " + g.get(1).get(1).getId());

		g = parse("<topic><headtopic><id>28</id><name>嘭嘭</name></headtopic><listnews><news><id>27</id></news></listnews></topic>");
		assertEquals(2, g.size());
		assertEquals("28 嘭嘭", g.get(0).get(0).getId() + " " + g.get(0).get(0).getName());
		assertEquals("27", g.get(1).get(0).getId());

		// a main feed with a head topic after its hot list gives three groups
		g = parse("<index><hotnews><news><id>16</id></news></hotnews><headtopic><id>28</id></headtopic>"
				+ "<listnews><news><id>15</id></news></listnews></index>");
		assertEquals(3, g.size());
		assertEquals("16 28 15", g.get(0).get(0).getId() + " " + g.get(1).get(0).getId() + " " + g.get(2).get(0).getId());

		g = parse("<more><listnews><news><id>6</id></news></listnews></more>");
		assertEquals(1, g.size());
		assertEquals("6", g.get(0).get(0).getId());
	}

	/** An empty page yields no group ("no more"); no stream or broken XML yields null. */
	@Test
	public void emptyAndBroken() {
		assertEquals(0, parse("<more><listnews></listnews></more>").size());
		assertNull(ReadXmlByPullService.parseMain(null));
		assertNull(parse("<index><hotnews><news><id>1</id></hotnews></index>"));
	}
}
