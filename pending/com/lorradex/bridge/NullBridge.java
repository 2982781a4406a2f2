/*
 * A Function that takes a SparseArray and returns null for every input, without reading the input
 * or the source field.
 */
package com.lorradex.bridge;

import java.util.function.Function;

import android.util.SparseArray;

import app.util.ConfigSource;

import com.lorradex.annotation.CodeVersion;

@CodeVersion(version = {0, 1, 187, 25})
public class NullBridge implements Function {
   public ConfigSource source;

   public NullBridge(ConfigSource source) {
      super();
   }

   @Override
   public Object apply(Object input) {
      return this.handle((SparseArray) input);
   }

   public Object handle(SparseArray<Object> array) {
      return null;
   }
}
