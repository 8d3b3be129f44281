// Small working replacement for net.sjava.mpreference (not served here), written from this app's calls.
package net.sjava.mpreference.model;

import net.sjava.mpreference.items.MPreferenceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of preference rows, shown as one card.
 */
public class MPreferenceCard {
    private CharSequence title;
    private final List<MPreferenceItem> items = new ArrayList<>();

    public CharSequence getTitle() {
        return title;
    }

    public List<MPreferenceItem> getItems() {
        return items;
    }

    public static class Builder {
        private final MPreferenceCard card = new MPreferenceCard();

        public Builder title(CharSequence title) {
            card.title = title;
            return this;
        }

        public Builder addItem(MPreferenceItem item) {
            if (item != null) card.items.add(item);
            return this;
        }

        public MPreferenceCard build() {
            return card;
        }
    }
}
