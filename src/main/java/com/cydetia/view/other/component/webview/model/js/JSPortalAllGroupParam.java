package com.cydetia.view.other.component.webview.model.js;

/**
 * Parameter of a "dj" bridge call (JSON from the page): the page asks for all groups of the community; page 0 wants them as portal groups.
 * It carries the same fields as the portal groups' call.
 */
public class JSPortalAllGroupParam extends JSPortalGroupParam {
}
