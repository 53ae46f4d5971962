/*
 * Keeps a list of card factories and a current position. indexAt maps a display order onto list
 * indices, while removeCurrent, previous and next move the position and keep it inside the list.
 */
package ui.cards;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardStack {

    private List<PassCardFactory> cards;
    private int position;

    public CardStack(PassCardFactory... cards) {
        this.cards = new ArrayList<>(Arrays.asList(cards));
        this.position = 0;
    }

    public int addCard(PassCardFactory card) {
        cards.add(card);
        return cards.size();
    }

    public int indexAt(int virtualIndex) {
        if (virtualIndex >= size()) {
            return -1;
        }

        // With size 5 and position 1, the split point is 5 - 1 - 1 = 3. Virtual 0, 1 and 2 map
        // from the end to 4, 3 and 2, and virtual 3 and 4 map to 0 and 1.
        if (virtualIndex < (size() - position - 1)) {
            return size() - virtualIndex - 1;
        } else {
            return virtualIndex - (size() - position - 1);
        }
    }

    public int removeCurrent() {
        cards.remove(position);
        // After a removal the position steps back one, but it stays at 0 when already there.
        if (position > 0)  position--;
        return cards.size();
    }

    public PassCardFactory getCard(int index) {
        return cards.get(index);
    }

    public int size() {
        return cards.size();
    }

    public int getPosition() {
        return position;
    }

    public void previous() {
        position = Math.max(0, position - 1);
    }

    public void next() {
        // On an empty stack size() - 1 is -1, so next sets the position to -1.
        position = Math.min(size() - 1, position + 1);
    }
}
