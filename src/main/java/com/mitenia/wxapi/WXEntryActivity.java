package com.mitenia.wxapi;

import com.prisano.mitenia.jishi.activity.Video_Data_ShowActivity;

/**
 * Opened by a notice of type 118 (NotifyListAdapter) with the extras from=118, id and url: the
 * page at "url" is shown the same way Video_Data_ShowActivity shows a data page.
 */
public class WXEntryActivity extends Video_Data_ShowActivity {
}
