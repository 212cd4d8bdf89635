// Stand-in for the Firebase Realtime Database's @IgnoreExtraProperties (not served): the stand-in
// maps values with gson, which ignores JSON properties a class doesn't have anyway.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
