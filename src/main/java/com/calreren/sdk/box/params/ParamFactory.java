/*
 * Builds a resolver for a parameter of type T, bound to one box and position.
 */
package com.calreren.sdk.box.params;

import com.calreren.sdk.box.JGOBox;

public interface ParamFactory<T> {
    ParamResolver<T, JGOBox> create(JGOBox box, PositionValue position);
}
