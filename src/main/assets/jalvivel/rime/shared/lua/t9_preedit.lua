-- The nine-key schemas' preedit filter, which the first commit's resource list names but no tree holds;
-- written here. A candidate's spelling hint (the syllables it spells, e.g. "ni hao" for 64426) becomes
-- its preedit in place of the keypad digits.
local function t9_preedit(input)
  for cand in input:iter() do
    if cand.comment ~= "" then
      cand.preedit = cand.comment
      cand.comment = ""
    end
    yield(cand)
  end
end

return t9_preedit
