/*
 * A generic response envelope: a Data payload of type D, Parameters of type P and a Result success
 * flag.
 */
package net.lanranor.novadirectories.json;

public class NovaResponseJson<D, P> {
	public D Data;
	public P Parameters;
	public boolean Result;
	public String TotalRecords;
	public String BuildNumber;
}
