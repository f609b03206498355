package com.activity;

public class MaGestureLockManageActivity extends MaBaseActivity {
}
