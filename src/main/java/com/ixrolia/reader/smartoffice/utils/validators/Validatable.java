/*
 * A single-method contract shared by all validators here; true means the input passes.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

public interface Validatable {
    boolean validate(String input);
}
