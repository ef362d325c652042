/*
 * Immutable description of a scene to go to: the scene id, content id, the transition to use and
 * the parameter values. These stored fields back the SceneTarget accessors. Both target comparison
 * and the name come from SceneTarget's default methods, so this class adds no logic of its own
 * beyond storage and toString.
 */
package com.calreren.sdk.box.params;

import com.calreren.sdk.box.JGOContentId;
import com.calreren.sdk.box.JGOSceneId;
import com.calreren.sdk.network.models.JGOValueModel;

public final class SceneData implements SceneTarget {
    public final JGOSceneId sceneId;
    public final JGOContentId contentId;
    public final JGOTransition transition;
    public final JGOValueModel params;

    public SceneData(JGOSceneId sceneId, JGOContentId contentId, JGOTransition transition, JGOValueModel params) {
        this.sceneId = sceneId;
        this.contentId = contentId;
        this.transition = transition;
        this.params = params;
    }

    @Override
    public final JGOTransition getTransition() {
        return this.transition;
    }

    @Override
    public final boolean isSameTarget(SceneTarget target) {
        // The comparison rule lives in SceneTarget's default, not here, so changing it affects every
        // SceneTarget that keeps the default.
        return SceneTarget.super.isSameTarget(target);
    }

    @Override
    public final JGOSceneId getSceneId() {
        return this.sceneId;
    }

    @Override
    public final JGOContentId getContentId() {
        return this.contentId;
    }

    @Override
    public final String getName() {
        // Restated only to call SceneTarget's default, so the name is produced there and not from
        // any field of this class.
        return SceneTarget.super.getName();
    }

    @Override
    public final JGOValueModel getParams() {
        return this.params;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // The sceneId is printed under the label templateId, so search logs for that key to find
        // it.
        builder.append("JGOSceneData(templateId=").append(this.sceneId);
        builder.append(", contentId=").append(this.contentId).append(", transition=").append(this.transition).append(", params=").append(this.params).append(')');
        return builder.toString();
    }
}
