/*
 * Result objects passed to ContentListener.onEvent, each naming the source FlowScene along with a
 * code and a message. Subclasses add an optional int value, an error or a payload, or the
 * SceneInfo that succeeded.
 */
package com.elravo.game.ui.scene;

import com.elravo.core.model.ApiError;
import com.elravo.game.flows.FlowScene;

public class SceneResult {
    public int code;
    public FlowScene scene;
    public String message;

    public SceneResult(FlowScene scene, int code, String message) {
        this.scene = scene;
        this.code = code;
        this.message = message;
    }

    public static final class CodeResult extends SceneResult {
        public boolean hasValue;
        public int value;

        public CodeResult(FlowScene scene, int code, String message) {
            super(scene, code, message);
        }

        public CodeResult setValue(int value) {
            // hasValue tells a value that was set apart from the default 0.
            this.hasValue = true;
            this.value = value;
            return this;
        }
    }

    public static final class ErrorResult extends SceneResult {
        public boolean hasPayload;
        public Object payload;
        public ApiError error;

        public ErrorResult(FlowScene scene, int code, String message) {
            super(scene, code, message);
        }

        public ErrorResult setError(ApiError error) {
            // The two setters flip hasPayload, so readers check it to know whether error or
            // payload is meant; the other field is not cleared.
            this.hasPayload = false;
            this.error = error;
            return this;
        }

        public ErrorResult setPayload(Object payload) {
            this.hasPayload = true;
            this.payload = payload;
            return this;
        }
    }

    public static final class SuccessResult extends SceneResult {
        public SceneInfo info;

        public SuccessResult(FlowScene scene, SceneInfo info) {
            // Code and message come from the SceneInfo, so info must be non-null; for example, a
            // scene with code 0 and title home gives code 0 and message home.
            super(scene, info.code, info.title);
            this.info = info;
        }
    }
}
