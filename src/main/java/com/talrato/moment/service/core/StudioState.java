package com.talrato.moment.service.core;

import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.framework.unity.UnityToAndroid;
import com.talrato.moment.model.enums.StudioMode;
import com.talrato.moment.model.enums.UnityState;

/**
 * The older Unity studio's session: prepared once Unity has taken the studio's state and is ready
 * (at once when it already is), released when the studio's media fail, so that the next studio
 * prepares again. A mode that holds an edit (as Unity told on leaving it) is reset by a new
 * background.
 */
public class StudioState {
  private boolean prepared;

  public void prepare(final ResultCallback<Boolean> callback) {
    if (prepared) {
      callback.onResult(true);
      return;
    }
    AndroidToUnity.changeState(UnityState.UI_MERGE, ignored -> {
      prepared = true;
      callback.onResult(true);
    });
  }

  public void release() {
    prepared = false;
  }

  public boolean shouldReset(StudioMode mode) {
    return UnityToAndroid.isEdited(mode);
  }
}
