package com.talrato.moment.rest.callback;

import com.talrato.moment.sdk.callback.BooleanHandler;

/**
 * The older pages' name for a yes-or-no result callback: a failed request answers false.
 */
public abstract class BooleanCallback extends BooleanHandler {
}
