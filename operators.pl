% common operators for the scripts
