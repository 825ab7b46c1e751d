package common.util.collections;

import java.util.ArrayList;

/**
 * A list of items shown by a list view. Its observers hear of items added or removed at once;
 * notifyChanged() tells them that items changed inside, so the rows showing them are bound again.
 */
public class ItemList<E> extends ArrayList<E> {
    public interface Observer {
        /** rebind is true for notifyChanged(), false for an item added or removed. */
        void onItemsChanged(boolean rebind);
    }

    private final transient ArrayList<Observer> observers = new ArrayList<>();

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void notifyChanged() {
        changed(true);
    }

    private void changed(boolean rebind) {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onItemsChanged(rebind);
        }
    }

    @Override
    public boolean add(E item) {
        super.add(item);
        changed(false);
        return true;
    }

    @Override
    public void add(int index, E item) {
        super.add(index, item);
        changed(false);
    }

    @Override
    public E remove(int index) {
        E item = super.remove(index);
        changed(false);
        return item;
    }

    @Override
    public boolean remove(Object item) {
        boolean removed = super.remove(item);
        if (removed) changed(false);
        return removed;
    }

    @Override
    public void clear() {
        super.clear();
        changed(false);
    }
}
