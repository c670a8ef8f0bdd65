package com.calvelin.ty;

/**
 * A bundled background: its drawable id and the name it is looked up by.
 */
class CodeNamePair {
    final int code;
    final String name;

    /**
     * Both are fixed at construction; code is the resource id, name the lookup key.
     */
    CodeNamePair(int code, String name) {
        this.code = code;
        this.name = name;
    }
}
