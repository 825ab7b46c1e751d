/*
 * Holds an entry field's label, hint, priority and usage bytes, and a short of flag bits that
 * callers set, clear and test as masks.
 */
package com.JalnoVo.Parole;

/** Definition of an entry field: label, hint, priority, usage and flag bits. */
public class FeldDefinition {
	private String label, hint;
	private byte priority, usage;
	private short flags;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public byte getPriority() {
		return priority;
	}

	public void setPriority(byte priority) {
		this.priority = priority;
	}

	public byte getUsage() {
		return usage;
	}

	public void setUsage(byte usage) {
		this.usage = usage;
	}

	public boolean hasFlag(short flag) {
		// True only when every bit of the mask is set: with flags 0b0110, mask 0b0011 gives 0b0010
		// and so false; a zero mask is always true.
		return (flags & flag) == flag;
	}

	public void setFlag(short flag) {
		flags |= flag;
	}

	public void clearFlag(short flag) {
		flags &= ~flag;
	}
}
