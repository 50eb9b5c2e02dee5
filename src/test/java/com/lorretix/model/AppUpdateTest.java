/*
 * Builds update XML around a given content text, parses it with
 * ReadXmlByPullService.paseUpdateApp, and checks the fields it fills.
 */
package com.lorretix.model;

import static org.junit.Assert.*;

import com.lorretix.utility.ReadXmlByPullService;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	private static AppUpdate parse(String content) throws Exception {
		return ReadXmlByPullService.paseUpdateApp(new ByteArrayInputStream(("<update><isupdate>1</isupdate><content>"
				+ content + "</content><url>http://portal.example/down/a.apk</url></update>").getBytes("UTF-8")));
	}

	@Test
	public void contentSplitsIntoLinesOnHash() throws Exception {
		AppUpdate update = parse("新增直播#修复评论");
		assertEquals("1", update.getIsNeed());
		assertEquals("http://portal.example/down/a.apk", update.getUpdateUrl());
		// Each '#' ends a line and every line, including the last, gets a trailing newline;
		// content without '#' comes back unchanged.
		assertEquals("新增直播\n修复评论\n", update.getUpdateContent());
		assertEquals("一行", parse("一行").getUpdateContent());
	}
}
