CREATE TABLE IF NOT EXISTS VEGAS_STATISTIC (
    uuid VARCHAR(64) NOT NULL,
    balance DOUBLE NOT NULL DEFAULT 0,
    total_games INT NOT NULL DEFAULT 0,
    number_victory INT NOT NULL DEFAULT 0,
    number_little_victory INT NOT NULL DEFAULT 0,
    number_loss INT NOT NULL DEFAULT 0,
    victory_balance DOUBLE NOT NULL DEFAULT 0,
    loss_balance DOUBLE NOT NULL DEFAULT 0,
    PRIMARY KEY (uuid)
);
