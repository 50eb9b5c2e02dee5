package com.lorretix.photos.activity;

import com.lorretix.activity.PhotosActivity;

/**
 * 图片列表页：就是 PhotosActivity 的图片网格，大图页的返回键回到这里。
 */
public class ImageGridActivity extends PhotosActivity {
}
