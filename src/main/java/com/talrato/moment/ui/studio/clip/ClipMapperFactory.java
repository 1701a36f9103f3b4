package com.talrato.moment.ui.studio.clip;

import com.google.common.base.Function;
import com.talrato.moment.model.VideoClips;

/**
 * The clips that the clip editor hands back: copies of its own, which it closes as it goes.
 */
final class ClipMapperFactory {
	private ClipMapperFactory() {}

	static Function<VideoClips.VideoClip, VideoClips.VideoClip> create() {
		return VideoClips.VideoClip::copy;
	}
}
