package com.obrito.plugin;

/**
 * Marks an object that a web view hands to its page's script with addJavascriptInterface; the
 * script may call only its methods annotated with JavascriptInterface.
 */
public interface JScriptInterface
{
}
