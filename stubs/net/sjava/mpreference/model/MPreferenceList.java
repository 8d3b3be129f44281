// Small working replacement for net.sjava.mpreference (not served here), written from this app's calls.
package net.sjava.mpreference.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of a preference screen, in order.
 */
public class MPreferenceList {
    private final List<MPreferenceCard> cards = new ArrayList<>();

    public MPreferenceList(MPreferenceCard... cards) {
        for (MPreferenceCard card : cards) {
            addCard(card);
        }
    }

    public MPreferenceList addCard(MPreferenceCard card) {
        if (card != null) cards.add(card);
        return this;
    }

    public List<MPreferenceCard> getCards() {
        return cards;
    }
}
