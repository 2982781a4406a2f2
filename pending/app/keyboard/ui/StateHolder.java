package app.keyboard.ui;

import app.skin.PopupState;

import java.util.Map;

/**
 * Plain mutable holder. Both fields stay null until a caller assigns them.
 */
public final class StateHolder {
   public PopupState controller;
   public Map extras;
}
