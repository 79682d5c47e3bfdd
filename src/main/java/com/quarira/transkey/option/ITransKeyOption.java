package com.quarira.transkey.option;

/**
 * Marks the views that take the keypad options.
 */
public interface ITransKeyOption {
}
