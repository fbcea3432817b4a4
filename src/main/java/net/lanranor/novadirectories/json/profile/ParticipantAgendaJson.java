/*
 * Holds two independent response envelopes, one for conferences and one for social links, each
 * with its own Data list and Result flag. It uses ParametersJson from the json package.
 */
package net.lanranor.novadirectories.json.profile;

import java.util.List;

import net.lanranor.novadirectories.json.NovaResponseJson;
import net.lanranor.novadirectories.json.ParametersJson;
import net.lanranor.novadirectories.json.conference.data.ConferenceDataJson;
import net.lanranor.novadirectories.json.social.data.SocialDataJson;

public class ParticipantAgendaJson {
	public NovaResponseJson<List<ConferenceDataJson>, ParametersJson> conferences;
	public NovaResponseJson<List<SocialDataJson>, ParametersJson> social;
}
