package com.activity;

// Unfinished: written so that FragmentMore/FragmentTalk compile; its job belongs to issue 9 (live view).
public class MaVideoManageMultiDevActivity extends MaBaseFragmentActivity {

	public void setPlayback() {
	}

	public void setTakePicture() {
	}

	public void setTalkBack() {
	}

	public void setAudio() {
	}
}
