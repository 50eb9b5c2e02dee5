/*
 * Turns UTF-8 XML streams into the app's model objects, with one static method per feed kind, each
 * driving Android's pull parser from getEventType until END_DOCUMENT. List parsers create their
 * result at START_DOCUMENT, start a new item when an item tag opens, fill it from child tags with
 * nextText, and append it when the item tag closes. Single-object parsers create one object at
 * START_DOCUMENT and set a field for each matching tag, wherever it sits. The methods share no
 * state, close the stream only when parsing completes, and return null for a null stream or when
 * parsing or reading fails.
 */
package com.lorretix.utility;

import android.util.Xml;

import com.lorretix.model.AppUpdate;
import com.lorretix.model.CommentData;
import com.lorretix.model.CoverPhotos;
import com.lorretix.model.Dreamer;
import com.lorretix.model.InforDetailDao;
import com.lorretix.model.MainItemData;
import com.lorretix.model.PhotosDetailItem;
import com.lorretix.model.PlayerDao;
import com.lorretix.model.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReadXmlByPullService {

	/**
	 * get the data from main xml
	 * */

	public static ArrayList<ArrayList<MainItemData>> parseMain(
			InputStream inputStream) {
		if (inputStream == null)
			return null;

		ArrayList<ArrayList<MainItemData>> arrayLists = new ArrayList<ArrayList<MainItemData>>();
		MainItemData infr = null;
		// hot item data
		ArrayList<MainItemData> indexItemList = null;
		// two level item data
		ArrayList<MainItemData> childItemList = null;

		// True while inside a hotnews or headtopic element, so closing news tags go to the hot
		// list instead of the child list.
		boolean flag = false;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(inputStream, "utf-8");
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					// The parser's first event is START_DOCUMENT, so both working lists exist
					// before any tag is handled.
					indexItemList = new ArrayList<MainItemData>();
					childItemList = new ArrayList<MainItemData>();
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.START_TAG:
					String tag = xmlPullParser.getName();
					if ("hotnews".equals(tag) || "headtopic".equals(tag))
						flag = true;
					// A headtopic is itself an item, so its own id, pic, name and other child tags
					// fill the object created here.
					if ("news".equals(tag) || "headtopic".equals(tag))
						infr = new MainItemData();
					// Field tags are taken only once an item is open. nextText leaves the parser
					// on the field's closing tag, and the next() at the loop end steps past it, so
					// that closing tag never reaches END_TAG handling.
					if (infr != null) {
						if ("id".equals(tag)) {
							infr.setId(xmlPullParser.nextText());
						} else if ("pic".equals(tag)) {
							infr.setPicUrl(xmlPullParser.nextText());
						} else if ("name".equals(tag)) {
							infr.setName(xmlPullParser.nextText());
						} else if ("type".equals(tag)) {
							infr.setType(xmlPullParser.nextText());
						} else if ("title".equals(tag)) {
							infr.setTitle(xmlPullParser.nextText());
						} else if ("viewnews".equals(tag)) {
							infr.setDetailUrl(xmlPullParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// if news item
					if (flag
							&& "news".equals(xmlPullParser.getName())
							&& infr != null) {
						// A news item closed inside hotnews or headtopic joins the hot list, and
						// infr is cleared so stray field tags are ignored until the next item
						// opens.
						indexItemList.add(infr);
						infr = null;
					}
					// if hot news
					else if ("hotnews".equals(xmlPullParser.getName())
							&& indexItemList != null) {
						flag = false;
						// Closing hotnews publishes the hot list, starts a fresh one for a later
						// headtopic and clears flag, so later news items go to the child list.
						arrayLists.add(indexItemList);
						indexItemList = new ArrayList<MainItemData>();
					}
					// one news item
					else if ("news".equals(xmlPullParser.getName())
							&& infr != null) {
						// A news item closed outside a flagged section belongs to the current
						// two-level list.
						childItemList.add(infr);
						infr = null;
					}
					// two level news
					if ("listnews".equals(xmlPullParser.getName())
							&& childItemList != null && childItemList.size() > 0) {
						// Only a non-empty child list is published, so the result never holds an
						// empty listnews group.
						arrayLists.add(childItemList);
						childItemList = null;
					}
					// Closing headtopic appends the headtopic object to the index list, publishes
					// that list as its own group and starts a new one.
					if ("headtopic".equals(xmlPullParser.getName())) {
						indexItemList.add(infr);
						flag = false;
						arrayLists.add(indexItemList);
						indexItemList = new ArrayList<MainItemData>();
					}
					break;
				}
				eventCode = xmlPullParser.next();
			}
			// The stream is closed only on this path. On failure it is left open.
			inputStream.close();
			return arrayLists;
		} catch (XmlPullParserException e) {
			arrayLists = null;
		} catch (IOException e) {
			arrayLists = null;
		} catch (Exception e) {
			// Catching Exception also turns runtime errors into a null result, so callers only
			// need a null check.
			arrayLists = null;
		}
		return arrayLists;
	}

	/**
	 * get the cover data
	 * */

	public static ArrayList<CoverPhotos> coverPhotos(InputStream inputStream) {
		if (inputStream == null)
			return null;

		ArrayList<CoverPhotos> listCoverPhotos = null;
		CoverPhotos coverPhotos = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(inputStream, "utf-8");
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					listCoverPhotos = new ArrayList<CoverPhotos>();
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.START_TAG:
					if ("photo".equals(xmlPullParser.getName())) {
						coverPhotos = new CoverPhotos();
					}
					// title, id, cover and photoview tags are read only between an opening and a
					// closing photo tag. Elsewhere they are ignored.
					if (coverPhotos != null) {
						if ("title".equals(xmlPullParser.getName()))
							coverPhotos.setTitle(xmlPullParser.nextText());
						else if ("id".equals(xmlPullParser.getName()))
							coverPhotos.setId(xmlPullParser.nextText());
						else if ("cover".equals(xmlPullParser.getName()))
							coverPhotos.setCover(xmlPullParser.nextText());
						else if ("photoview".equals(xmlPullParser.getName()))
							coverPhotos.setPhotoDetail(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("photo".equals(xmlPullParser.getName())) {
						// After adding, coverPhotos is cleared so later field tags cannot change
						// an item already in the list.
						if (listCoverPhotos != null && coverPhotos != null) {
							listCoverPhotos.add(coverPhotos);
							coverPhotos = null;
						}
					}
					break;
				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
			inputStream.close();
			return listCoverPhotos;
		} catch (XmlPullParserException e) {
			listCoverPhotos = null;
		} catch (IOException e) {
			listCoverPhotos = null;
		} catch (Exception e) {
			listCoverPhotos = null;
		}
		return listCoverPhotos;
	}

	/**
	 * get the detail preview data
	 * */

	public static ArrayList<PhotosDetailItem> parsePhotoDetail(
			InputStream inputStream) {
		if (inputStream == null)
			return null;

		ArrayList<PhotosDetailItem> list = null;
		PhotosDetailItem photosDetailItem = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(inputStream, "utf-8");
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<PhotosDetailItem>();
					break;
				case XmlPullParser.START_TAG:
					if ("photo".equals(xmlPullParser.getName()))
						photosDetailItem = new PhotosDetailItem();
					if (photosDetailItem != null) {
						if ("url".equals(xmlPullParser.getName()))
							photosDetailItem.setUrl(xmlPullParser.nextText());
						else if ("description".equals(xmlPullParser.getName()))
							photosDetailItem.setDescrible(xmlPullParser
									.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("photo".equals(xmlPullParser.getName())
							&& photosDetailItem != null) {
						// list is never null here, since START_DOCUMENT always comes first and
						// creates it.
						list.add(photosDetailItem);
						photosDetailItem = null;
					}
					break;
				case XmlPullParser.TEXT:
					break;
				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
			inputStream.close();
			return list;
		} catch (XmlPullParserException e) {
			list = null;
		} catch (IOException e) {
			list = null;
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * get the dream team data
	 * */

	public static ArrayList<Dreamer> parseDreamer(InputStream inputStream) {
		if (inputStream == null)
			return null;

		ArrayList<Dreamer> list = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		Dreamer dreamer = null;
		try {
			xmlPullParser.setInput(inputStream, "utf-8");
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<Dreamer>();
					break;
				case XmlPullParser.START_TAG:
					String tag = xmlPullParser.getName();
					if ("user".equals(tag))
						dreamer = new Dreamer();
					if (dreamer != null) {
						if ("id".equals(tag))
							dreamer.setId(xmlPullParser.nextText());
						else if ("name".equals(tag))
							dreamer.setName(xmlPullParser.nextText());
						else if ("header".equals(tag))
							dreamer.setHeader(xmlPullParser.nextText());
						else if ("hot".equals(tag))
							dreamer.setHot(xmlPullParser.nextText());
						else if ("userview".equals(tag))
							dreamer.setUserview(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					if ("user".equals(xmlPullParser.getName())
							&& dreamer != null) {
						list.add(dreamer);
						dreamer = null;
					}
					break;
				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
			inputStream.close();
			return list;
		} catch (XmlPullParserException e) {
			list = null;
		} catch (IOException e) {
			list = null;
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * get the update data
	 * */

	public static AppUpdate paseUpdateApp(InputStream inputStream) {
		if (inputStream == null)
			return null;

		XmlPullParser xmlPullParser = Xml.newPullParser();
		AppUpdate infor = null;
		try {
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					infor = new AppUpdate();
					break;
				case XmlPullParser.START_TAG:
					if ("isupdate".equals(xmlPullParser.getName()))
						infor.setIsNeed(xmlPullParser.nextText());
					else if ("content".equals(xmlPullParser.getName()))
						infor.setUpdateContent(xmlPullParser.nextText());
					else if ("url".equals(xmlPullParser.getName()))
						infor.setUpdateUrl(xmlPullParser.nextText());
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
			inputStream.close();
			return infor;
		} catch (XmlPullParserException e) {
			infor = null;
			e.printStackTrace();
		} catch (IOException e) {
			infor = null;
			e.printStackTrace();
		}
		return infor;
	}

	/**
	 * get the detail information data
	 * */

	public static InforDetailDao paseInforDetail(InputStream inputStream) {
		if (inputStream == null)
			return null;

		XmlPullParser xmlPullParser = Xml.newPullParser();
		ArrayList<String> listUrls = null;
		InforDetailDao inforDetailDao = null;
		try {
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					inforDetailDao = new InforDetailDao();
					break;
				// url elements must sit inside photo, because listUrls stays null until the first
				// photo opens. Each new photo element starts a new list, and url text is appended
				// to it.
				case XmlPullParser.START_TAG:
					if ("title".equals(xmlPullParser.getName()))
						inforDetailDao.setTitle(xmlPullParser.nextText());
					else if ("time".equals(xmlPullParser.getName()))
						inforDetailDao.setTime(xmlPullParser.nextText());
					else if ("content".equals(xmlPullParser.getName()))
						inforDetailDao.setContent(xmlPullParser.nextText());
					else if ("type".equals(xmlPullParser.getName()))
						inforDetailDao.setType(xmlPullParser.nextText());
					else if ("snap".equals(xmlPullParser.getName()))
						inforDetailDao.setVideoThumbnail(xmlPullParser.nextText());
					else if ("video".equals(xmlPullParser.getName()))
						inforDetailDao.setVideoUrl(xmlPullParser.nextText());
					else if ("photo".equals(xmlPullParser.getName()))
						listUrls = new ArrayList<String>();
					else if ("url".equals(xmlPullParser.getName()))
						listUrls.add(xmlPullParser.nextText());
					else if ("id".equals(xmlPullParser.getName()))
						inforDetailDao.setId(xmlPullParser.nextText());
					else if ("comment".equals(xmlPullParser.getName()))
						inforDetailDao.setCommentCounts(xmlPullParser.nextText());
					break;
				case XmlPullParser.END_TAG:
					// Closing photo stores the current url list. A later photo block replaces the
					// stored list with its own.
					if ("photo".equals(xmlPullParser.getName()))
						inforDetailDao.setPhotos(listUrls);
					break;
				case XmlPullParser.TEXT:
					break;
				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
			inputStream.close();
			return inforDetailDao;
		} catch (XmlPullParserException e) {
			inforDetailDao = null;
			e.printStackTrace();
		} catch (IOException e) {
			inforDetailDao = null;
			e.printStackTrace();
		}
		return inforDetailDao;
	}

	/**
	 * get the custom comment data
	 * */

	public static ArrayList<CommentData> parseCommentDetail(
			InputStream inputStream) {
		if (inputStream == null)
			return null;

		XmlPullParser xmlPullParser = Xml.newPullParser();
		ArrayList<CommentData> listComment = null;
		CommentData commentData = null;
		try {
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					listComment = new ArrayList<CommentData>();
					break;
				case XmlPullParser.START_TAG:
					// Field tags are expected only after a comment opens, since commentData is
					// null until then and no catch here handles runtime errors. A new object is
					// made for each comment, so earlier entries are not overwritten.
					if ("comment".equals(xmlPullParser.getName()))
						commentData = new CommentData();
					else if ("id".equals(xmlPullParser.getName()))
						commentData.setId(xmlPullParser.nextText());
					else if ("content".equals(xmlPullParser.getName()))
						commentData.setContent(xmlPullParser.nextText());
					else if ("time".equals(xmlPullParser.getName()))
						commentData.setTime(xmlPullParser.nextText());
					else if ("nickname".equals(xmlPullParser.getName()))
						commentData.setNickName(xmlPullParser.nextText());
					else if ("head".equals(xmlPullParser.getName()))
						commentData.setHeadPic(xmlPullParser.nextText());
					break;
				case XmlPullParser.END_TAG:
					// commentData is not cleared after adding, so a field tag appearing after a
					// closing comment tag would change the last added entry.
					if ("comment".equals(xmlPullParser.getName())
							&& commentData != null)
						listComment.add(commentData);
					break;
				case XmlPullParser.TEXT:
					break;
				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
			inputStream.close();
			return listComment;
		} catch (XmlPullParserException e) {
			listComment = null;
			e.printStackTrace();
		} catch (IOException e) {
			listComment = null;
			e.printStackTrace();
		}
		return listComment;
	}

	/**
	 * get the user information
	 * */
	public static UserInfo parseUserInfo(InputStream inputStream){
		if (inputStream == null)
			return null;
		
		XmlPullParser xmlPullParser = Xml.newPullParser();
		UserInfo userInfo = null;
		try {
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventCode = xmlPullParser.getEventType();
			while(eventCode != XmlPullParser.END_DOCUMENT){
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					 userInfo = new UserInfo();
					 break;
				case XmlPullParser.START_TAG:
					 if("status".equals(xmlPullParser.getName()))
						 userInfo.setStatus(xmlPullParser.nextText());
					 else if("msg".equals(xmlPullParser.getName()))
						 userInfo.setUserMsg(xmlPullParser.nextText());
					 else if("type".equals(xmlPullParser.getName()))
						 userInfo.setUserType(xmlPullParser.nextText());
					 else if("userid".equals(xmlPullParser.getName()))
						 userInfo.setUserID(xmlPullParser.nextText());
					 else if("nickname".equals(xmlPullParser.getName()))
						 userInfo.setNickName(xmlPullParser.nextText());
					 break;
				case XmlPullParser.END_TAG:
					 break;
				default:
					break;
				}
				  eventCode = xmlPullParser.next();
			}
			inputStream.close();
			return userInfo;
		} catch (XmlPullParserException e) {
			userInfo = null;
			e.printStackTrace();
		} catch (IOException e) {
			userInfo = null;
			e.printStackTrace();
		}	
		return userInfo;
	}
	
	/**
	 * get the player information
	 * */
	public static PlayerDao parsePlayerInfo(InputStream inputStream){
		if(inputStream == null)
			return null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		PlayerDao playerDao = null;
		try {
			xmlPullParser.setInput(inputStream,"UTF-8");
			int eventCode = xmlPullParser.getEventType();
			while(eventCode != XmlPullParser.END_DOCUMENT){
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					 playerDao = new PlayerDao();
					 break;
				case XmlPullParser.START_TAG:
					 if("id".equals(xmlPullParser.getName()))
						 playerDao.setId(xmlPullParser.nextText());
					 else if("name".equals(xmlPullParser.getName()))
						 playerDao.setName(xmlPullParser.nextText());
					 else if("cover".equals(xmlPullParser.getName()))
						 playerDao.setCover(xmlPullParser.nextText());
					 else if("description".equals(xmlPullParser.getName()))
						 playerDao.setDescription(xmlPullParser.nextText());
					 else if("comment".equals(xmlPullParser.getName()))
						 playerDao.setComments(xmlPullParser.nextText());
					 break;
				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
			// There is no return inside try. Both the success path and the catch paths fall
			// through to the single return below, which gives null after a caught error.
			inputStream.close();
		} catch (XmlPullParserException e) {
			playerDao = null;
			e.printStackTrace();
		} catch (IOException e) {
			playerDao = null;
			e.printStackTrace();
		}		
		return playerDao;
	}
}
