package ru.raltavel.bowling.common;

/**
 * Server reply to a search-opponent request. The constant comments say whether the ticket survives
 * and what the client does next.
 */
public enum SearchOpponentResult {
	OPPONENT_FOUND,			// Game started, ticket destroyed
	OPPONENT_NOT_FOUND,		// Waiting for next response, ticket reserved
	OBSOLETE_CLIENT,		// Waiting for next response understandable for current compatible version, ticket reserved
	NO_TICKET,				// Need send new ticket and continue search opponent procedure
	CHEATER,				// This player can't play online and his device will be blocked
	SERVER_QUOTAS_EXCEEDED	// Waiting for next response
}
