/*
 * Unity screens, each carrying an integer id read through getId; there is no lookup from an id
 * back to a constant.
 */
package com.talrato.moment.model.enums;

public enum UnityState {
		STORE(3), //開啟商店
		PHOTO(6), //開啟照片
		SINGLE_VIDEO(8), //開啟影片單剪
		MULTI_VIDEO(9),//開啟影片多剪
		UI_MERGE(13), 
		ANIMATION_CHOSE_MODE(14); 
		
		private int mId;
		UnityState(int id) {
			mId = id;
		}
		
		public int getId() {
			return mId;
		}
	}
