package feature.mine.ui;
