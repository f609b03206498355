package com.activity;

// Unfinished: written so that MaIndexActivity compiles; its job belongs to issue 8 (cameras).
public class MaIpcListActivity extends MaBaseActivity {
}
