package cz.quademex.gw.predictor.gui;

import cz.quademex.gw.predictor.Guild;
import cz.quademex.gw.predictor.Guilds;
import cz.quademex.gw.predictor.Ratios;
import cz.quademex.gw.predictor.controller.ConfigurationLoaderImpl;
import cz.quademex.gw.predictor.controller.XTHRemote;
import cz.quademex.gw.predictor.model.User;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * The window that ranks the qualified guilds by the three weights of Ratios and lists the eight it
 * predicts. The constructor shows it, and closing it ends the program.
 */
public class PredictorGui extends JFrame {

	private static Logger logger = Logger.getLogger(PredictorGui.class);

	private final JTextField predictionOrder = new JTextField("1", 4);
	private final JTextField qualifierPointsOrder = new JTextField("1", 4);
	private final JTextField ladderRatingOrder = new JTextField("1", 4);
	private final PredictedGuildListModel predictedGuilds = new PredictedGuildListModel();

	public PredictorGui() {
		super("GvG prediction");
		final JButton predict = new JButton("Predict");
		predict.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				predict();
			}
		});
		final JPanel weights = new JPanel();
		weights.add(new JLabel("Predicted order"));
		weights.add(predictionOrder);
		weights.add(new JLabel("Qualifier points"));
		weights.add(qualifierPointsOrder);
		weights.add(new JLabel("Ladder rating"));
		weights.add(ladderRatingOrder);
		weights.add(predict);
		add(weights, BorderLayout.NORTH);
		add(new JScrollPane(new JList(predictedGuilds)), BorderLayout.CENTER);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
		setVisible(true);
	}

	/**
	 * Logs in as the first account of users.cfg that succeeds, fills in the history and ladder
	 * rating of every qualified guild and lists the first eight by the weights.
	 */
	private void predict() {
		try {
			final XTHRemote xth = new XTHRemote();
			for (final User user : new ConfigurationLoaderImpl().loadConfiguration().getUsers()) {
				xth.logIn(user);
				if (xth.isLoggedIn()) {
					break;
				}
			}
			final Guilds guilds = new Guilds(xth);
			xth.fillInGuildTournamentHistory(guilds.getGuilds());
			for (final Guild guild : guilds.getGuilds()) {
				guild.setLadderRating(xth.getGuildLadderRating(guild.getName()));
			}
			predictedGuilds.setGuildList(guilds.prepareVotes(new Ratios(Float.parseFloat(predictionOrder.getText()),
					Float.parseFloat(qualifierPointsOrder.getText()), Float.parseFloat(ladderRatingOrder.getText()))));
		} catch (final Exception e) {
			logger.error("Prediction failed.", e);
		}
	}
}
