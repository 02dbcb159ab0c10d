package com.eg.apm;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * A TCP port a process listens on (and the local address it listens at), ordered by port number.
 */
public class ProcessPort implements Comparable<ProcessPort> {

	private final int port;
	private final String address;

	public ProcessPort(int port, String address) {
		this.port = port;
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public int compareTo(ProcessPort other) {
		// When ports are equal, the address breaks the tie. String.valueOf makes a null address
		// compare as "null". One port at two addresses therefore gives two entries in a TreeSet.
		return port != other.port ? Integer.compare(port, other.port) : String.valueOf(address).compareTo(String.valueOf(other.address));
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ProcessPort && compareTo((ProcessPort) other) == 0;
	}

	@Override
	public int hashCode() {
		// Hashing on the port alone stays consistent with equals, because equal objects always
		// have equal ports.
		return port;
	}

	/**
	 * @return the port numbers of the given ports, in ascending order.
	 */
	public static TreeSet<Integer> toPortNumbers(TreeSet<ProcessPort> ports) {
		// A port listened on at several addresses gives a single number.
		TreeSet<Integer> numbers = new TreeSet<Integer>();
		for (Iterator<ProcessPort> it = ports.iterator(); it.hasNext();) {
			numbers.add(Integer.valueOf(it.next().getPort()));
		}
		return numbers;
	}

	@Override
	public String toString() {
		return address + ":" + port;
	}
}
