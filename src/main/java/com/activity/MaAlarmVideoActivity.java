package com.activity;

// Unfinished: written so that MaApplication compiles; its job belongs to issue 9 (alarm video).
public class MaAlarmVideoActivity extends MaBaseFragmentActivity {
}
