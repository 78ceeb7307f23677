package com.basgeekball.awesomevalidation;

import android.support.design.widget.TextInputLayout;

import com.basgeekball.awesomevalidation.utility.custom.SimpleCustomValidation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stand-in for AwesomeValidation (the library is not served): a small working replacement for the
 * TEXT_INPUT_LAYOUT style. Rules are added per TextInputLayout with their error message; validate()
 * checks every rule in the order added, shows on each layout the message of its first failed rule
 * or clears its error, and answers whether all rules passed.
 */
public class AwesomeValidation {

    private final ValidationStyle style;
    private final List<Rule> rules = new ArrayList<>();

    public AwesomeValidation(ValidationStyle style) {
        this.style = style;
    }

    /** The whole text of the layout's field must match the regex. */
    public void addValidation(TextInputLayout layout, String regex, String errorMessage) {
        final Pattern pattern = Pattern.compile(regex);
        rules.add(new Rule(layout, errorMessage) {
            @Override
            boolean passes() {
                return pattern.matcher(textOf(layout)).matches();
            }
        });
    }

    /** The custom rule is given the text of the layout's field. */
    public void addValidation(TextInputLayout layout, final SimpleCustomValidation validation, String errorMessage) {
        rules.add(new Rule(layout, errorMessage) {
            @Override
            boolean passes() {
                return validation.compare(textOf(layout));
            }
        });
    }

    /** The confirmation field must repeat the original's text; the error shows on the confirmation. */
    public void addValidation(final TextInputLayout originalLayout, TextInputLayout confirmationLayout, String errorMessage) {
        rules.add(new Rule(confirmationLayout, errorMessage) {
            @Override
            boolean passes() {
                return textOf(originalLayout).equals(textOf(layout));
            }
        });
    }

    public boolean validate() {
        Set<TextInputLayout> failed = new LinkedHashSet<>();
        Set<TextInputLayout> checked = new LinkedHashSet<>();
        for (Rule rule : rules) {
            checked.add(rule.layout);
            if (!rule.passes() && failed.add(rule.layout)) {
                rule.layout.setError(rule.errorMessage);
            }
        }
        for (TextInputLayout layout : checked) {
            if (!failed.contains(layout)) {
                layout.setError(null);
            }
        }
        return failed.isEmpty();
    }

    private static String textOf(TextInputLayout layout) {
        return layout.getEditText() == null ? "" : layout.getEditText().getText().toString();
    }

    private abstract static class Rule {

        final TextInputLayout layout;
        final String errorMessage;

        Rule(TextInputLayout layout, String errorMessage) {
            this.layout = layout;
            this.errorMessage = errorMessage;
        }

        abstract boolean passes();
    }
}
