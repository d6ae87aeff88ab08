/*
 * Holds the criteria for a reflective field search: the type to look for, how many matches to
 * skip, exact or looser type matching, modifier masks to require and to reject, how far up the
 * superclass chain to go, and types to ignore. The nested builder wraps one instance and changes
 * it in place, and build returns that same object rather than a copy. A definition that has
 * already been built therefore changes when its builder is used again. reset2 and configure
 * restore or replace the whole state in one step.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;

import java.util.ArrayList;
import java.util.List;

public final class FieldDefinitionImpl implements FieldDefinition {
    private Class typeToFind = null;
    private int skipFields = 0;
    private boolean searchForExactType = true;
    private int modifiersToInclude = 0;
    private int modifiersToExclude = 0;
    private boolean searchInSuperclass = false;
    private int superLevelLimit = 0;
    /**
     * Created once and only cleared in place, and getTypesToIgnore hands out this same list, so
     * callers and later resets see each other's changes.
     */
    private ArrayList<Class> typesToIgnore = new ArrayList<>();

    /**
     * Package-private, so code outside this package gets instances only through the builder.
     */
    FieldDefinitionImpl() {
        reset2();
    }

    public static final class FieldDefinitionBuilderImpl implements FieldDefinitionBuilder {
        /**
         * Every builder owns exactly one definition for its whole life, and all setters write into
         * it.
         */
        private FieldDefinitionImpl fieldDefinition = new FieldDefinitionImpl();

        @Override public final FieldDefinitionBuilder setTypeToFind(Class c) { fieldDefinition.typeToFind = c; return this; }
        @Override public final FieldDefinitionBuilder skipFields(int skipFields) { fieldDefinition.skipFields = skipFields; return this; }
        @Override public final FieldDefinitionBuilder searchForExactType(boolean searchForExactType) { fieldDefinition.searchForExactType = searchForExactType; return this; }
        /**
         * Masks are combined with OR, so adding 1 and then 8 gives 9; the only way to clear bits
         * is reset or configure.
         */
        @Override public final FieldDefinitionBuilder addModifiersToInclude(int modifier) { fieldDefinition.modifiersToInclude |= modifier; return this; }
        @Override public final FieldDefinitionBuilder addModifiersToExclude(int modifier) { fieldDefinition.modifiersToExclude |= modifier; return this; }
        /**
         * Without an explicit limit the level is set to -1, whereas reset2 uses 0 as the default.
         */
        @Override public final FieldDefinitionBuilder searchInSuperclass(boolean searchInSuperclass) { fieldDefinition.searchInSuperclass = searchInSuperclass; fieldDefinition.superLevelLimit = -1; return this; }
        @Override public final FieldDefinitionBuilder searchInSuperclass(boolean searchInSuperclass, int superLevelLimit) { fieldDefinition.searchInSuperclass = searchInSuperclass; fieldDefinition.superLevelLimit = superLevelLimit; return this; }
        /**
         * Duplicates are kept because the list does not check membership.
         */
        @Override public final FieldDefinitionBuilder addTypeToIgnore(Class c) { fieldDefinition.typesToIgnore.add(c); return this; }
        @Override public final FieldDefinitionBuilder reset() { fieldDefinition.reset2(); return this; }
        /**
         * Returns the live object, so calling reset on the builder afterwards also wipes the
         * definition that was returned.
         */
        @Override public final FieldDefinition build() { return fieldDefinition; }
    }

    /**
     * Restores the same defaults as the field initializers; the ignore list is emptied rather than
     * replaced, so a list obtained earlier from getTypesToIgnore becomes empty too.
     */
    final void reset2() {
        typeToFind = null;
        skipFields = 0;
        searchForExactType = true;
        modifiersToInclude = 0;
        modifiersToExclude = 0;
        searchInSuperclass = false;
        superLevelLimit = 0;
        typesToIgnore.clear();
    }

    final void configure(
            Class type,
            int skipFields,
            boolean searchForExactType,
            int modifiersToInclude,
            int modifiersToExclude,
            boolean searchInSuperclass,
            int superLevelLimit
    ) {
        // Resets first because the ignore list is not among the parameters, so any previously
        // ignored types are dropped.
        reset2();
        this.typeToFind = type;
        this.skipFields = skipFields;
        this.searchForExactType = searchForExactType;
        this.modifiersToInclude = modifiersToInclude;
        this.modifiersToExclude = modifiersToExclude;
        this.searchInSuperclass = searchInSuperclass;
        this.superLevelLimit = superLevelLimit;
    }

    @Override public final Class getTypeToFind() { return typeToFind; }
    @Override public final int getSkipFields() { return skipFields; }
    @Override public final boolean shouldSearchForExactType() { return searchForExactType; }
    @Override public final int getModifiersToInclude() { return modifiersToInclude; }
    @Override public final int getModifiersToExclude() { return modifiersToExclude; }
    @Override public final boolean shouldSearchInSuperclass() { return searchInSuperclass; }
    @Override public final int getSuperLevelLimit() { return superLevelLimit; }
    @Override public final List<Class> getTypesToIgnore() { return typesToIgnore; }
}
