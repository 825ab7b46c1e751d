package core.base.data;

import java.util.Iterator;
import java.util.List;

/** The items of a session (repliks, identities) to iterate over, with their count. */
public class ReplikIterable<E> implements Iterable<E> {
	private final List<E> items;

	public ReplikIterable(List<E> items) {
		this.items = items;
	}

	@Override
	public Iterator<E> iterator() {
		return items.iterator();
	}

	public int size() {
		return items.size();
	}
}
