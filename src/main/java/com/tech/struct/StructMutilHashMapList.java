package com.tech.struct;

/**
 * The items of a paged list gathered over several pages.
 */
public class StructMutilHashMapList extends StructMutilList {
}
