/*
 * Wraps a single participant record under the key "participantIndividuals".
 */
package net.lanranor.novadirectories.json.participant;

public class UserParticipantJson {
	public ParticipantDataJson participantIndividuals;
}
