package com.talrato.moment.data;

import com.talrato.moment.base.MusicPlayback;

/**
 * The older studio's storyboard: what plays under the scene while it is edited (the chosen music,
 * paused while the studio is away or covered) and the voice recorded over it, which clearing the
 * storyboard drops (ClearMusic).
 */
public class Storyboard extends RecordingPart {
	private final MusicPlayback player;

	public Storyboard(MusicPlayback player) {
		super("com.talrato.moment.ClearMusic");
		this.player = player;
	}

	public MusicPlayback getPlayer() {
		return player;
	}

	/** The music stops; it starts again when the studio replays it. */
	@Override
	public void reset(boolean notify) {
		player.release();
		super.reset(notify);
	}
}
