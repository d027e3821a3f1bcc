package org.ow2.dsrg.fm.badger.ca.util;

/**
 * A provider for comparison function for various types.
 * <p>
 * The method of this interface is very simple and should work for most cases. More
 * complex types may require an implementation of a more complex comparison algorithm,
 * which could also include additional parameters. Therefore, this interface is used
 * primarily for solving the following problem, related with checking if two objects
 * are equal:
 * <ul>
 * <li>Certain elements from the data structure representation of an object may not
 * matter for the realm of the problem. This happens often in homomorphic mappings.</li>
 * <li>Only elements stored in leaf elements of the data structure matter for
 * equality.</li>
 * <li>Elements of the data structure may be assigned a certain weight/importance. It
 * is natural to consider elements with higher weights/importances first when checking
 * if two objects can be equal (e.g. on different levels of a tree data structure)</li>
 * </ul>
 * </p>
 * 
 * 
 * @param <T>
 *            type of objects whose equality will be checked.
 */
public interface EqualityComparator<T> {
	/**
	 * A simple method that performs the check.
	 * <p>
	 * It is assumed that checking whether or not <code>a = b</code> can be performed
	 * in absolute accordance with the problem domain by use of method <code>a.equals(b)</code>.
	 * </p>
	 * 
	 * @param a
	 *            first object.
	 * @param b
	 *            second object.
	 * @return <code>true</code> if <code>a</code> and <code>b</code> are equal for
	 *         the realm of the problem.
	 */
	boolean equals(T a, T b);
}
