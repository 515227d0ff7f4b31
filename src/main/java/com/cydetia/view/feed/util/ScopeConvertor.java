/*
 * Copies the fields that a picker entry shares with a contact person or with a group into a new
 * object, in either direction. One entry type can therefore carry both persons and groups.
 */
package com.cydetia.view.feed.util;

import com.cydetia.mobile.esn.model.groupInfo.MGroup;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.feed.model.ScopeModel;

/**
 * Converts persons and groups to the scope entries of the pickers and back.
 */
public class ScopeConvertor {

	public static ScopeModel contactToScope(MContactPerson person) {
		ScopeModel scope = new ScopeModel();
		scope.setID(person.getpID());
		scope.setName(person.getpName());
		scope.setPy(person.getPy());
		// A person's position goes into desc, but scopeToContact does not copy desc back, so a
		// round trip through a scope entry loses it.
		scope.setDesc(person.getPos());
		return scope;
	}

	public static ScopeModel groupToScope(MGroup group) {
		ScopeModel scope = new ScopeModel();
		scope.setID(group.getgID());
		scope.setName(group.getgName());
		// No pinyin is copied for a group, so py stays unset on the entry.
		scope.setDesc(group.getDesc());
		return scope;
	}

	public static MContactPerson scopeToContact(ScopeModel scope) {
		MContactPerson person = new MContactPerson();
		person.setpID(scope.getID());
		person.setpName(scope.getName());
		person.setPy(scope.getPy());
		return person;
	}

	public static MGroup scopeToGroup(ScopeModel scope) {
		MGroup group = new MGroup();
		group.setgID(scope.getID());
		group.setgName(scope.getName());
		group.setDesc(scope.getDesc());
		return group;
	}
}
