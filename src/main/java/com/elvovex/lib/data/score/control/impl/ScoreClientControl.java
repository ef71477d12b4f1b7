/*
 * Fetches rankings and ratings from the server, opening a fresh channel for each call. Each method
 * starts a request with its method code through IOUtil.request and writes its parameters. It then
 * takes the reply input from IOUtil.reply and decodes a count-prefixed list field by field. The
 * channel is passed to closeResource in a finally block, whether decoding succeeds or throws.
 */
package com.elvovex.lib.data.score.control.impl;

import com.elvovex.lib.base.io.IOChannel;
import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.base.io.IOUtil;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.data.score.control.ScoreControl;
import com.elvovex.lib.data.score.model.Ranking;
import com.elvovex.lib.data.score.model.RankingList;
import com.elvovex.lib.data.score.model.Rating;
import com.elvovex.lib.data.score.model.RatingList;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.AccountListIO;

import java.io.IOException;

/**
 * Client side of the scores: it talks to the server through the given client. Each call writes
 * its method code and its parameters, and reads a success flag followed by the result or the
 * error message. Method codes: 0 rankings, 1 ratings.
 */
public class ScoreClientControl implements ScoreControl {

	private IOClient client;

	public ScoreClientControl(IOClient client) {
		this.client = client;
	}

	public RankingList getRankingList(long start, long limit) throws IOException {
		// Stays null until open returns, so closeResource in the finally block receives null when
		// opening throws.
		IOChannel io = null;
		try {
			io = client.open();
			Output output = IOUtil.request(io, 0);
			output.writeLong(start);
			output.writeLong(limit);
			Input input = IOUtil.reply(io, output);
			RankingList list = new RankingList();
			// The reply starts with an int count, and a count of zero or below yields an empty
			// list. Each ranking then arrives as id, account and rank, and these reads must follow
			// the order in which the server writes them.
			for (int i = input.readInt(); i > 0; i--) {
				Ranking ranking = new Ranking();
				ranking.setId(input.readLong());
				ranking.setAccount(AccountIO.read(input));
				ranking.setRank(input.readLong());
				list.add(ranking);
			}
			return list;
		} finally {
			IOUtil.closeResource(io);
		}
	}

	public RatingList getRatingList(AccountList accounts) throws IOException {
		IOChannel io = null;
		try {
			io = client.open();
			Output output = IOUtil.request(io, 1);
			// The whole account list is written in one go; its encoding belongs to AccountListIO.
			AccountListIO.write(output, accounts);
			Input input = IOUtil.reply(io, output);
			RatingList list = new RatingList();
			for (int i = input.readInt(); i > 0; i--) {
				Rating rating = new Rating();
				rating.setId(input.readLong());
				rating.setAccount(AccountIO.read(input));
				// Ratings are read as id, account, rating, volatility, then an int for
				// competitions. Swapping any two of these reads would misalign every later field
				// in the reply.
				rating.setRating(input.readDouble());
				rating.setVolatility(input.readDouble());
				rating.setCompetitions(input.readInt());
				list.add(rating);
			}
			return list;
		} finally {
			IOUtil.closeResource(io);
		}
	}

}
