/*
 * Empty abstract base type that MediaStoreItem extends; it declares no members.
 */
package com.ixrolia.reader.smartoffice.models;

public abstract class AbsModel {}
